package vehicle

/** Whether the vehicle moves or stands with the engine running; Na when it can't be told (engine off or no data). */
enum class MotionState { InMotion, Motionless, Na }
