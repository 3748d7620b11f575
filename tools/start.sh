#!/bin/bash
# Starts the program: stubs/server on a free port, then the app under Robolectric from its launcher
# (SplashActivity), logging in with the given driver. Prints each screen's visible texts and saves
# it as target/start/<n>-<Screen>.png.   usage: bash tools/start.sh [user] [password]
cd "$(dirname "$0")/.."
exec mvn -B -q test -Dtest=StartPathTest#start -Dsurefire.failIfNoSpecifiedTests=false \
  -Deld.user="${1-jsmith}" -Deld.password="${2-Haul2024!}"
