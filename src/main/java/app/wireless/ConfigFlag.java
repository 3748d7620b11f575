package app.wireless;

/**
 * What the adapter's config characteristic reports: configs in place, lost and being restored,
 * saved, not saved, unchanged, or the global flag.
 */
public enum ConfigFlag {
	ConfigOkFlag,
	RestoringConfigFlag,
	ConfigSavedFlag,
	ConfigSavingFailFlag,
	ConfigNotChangedFlag,
	GlobalFlag
}
