package vehicle

/** Whether the vehicle moves; Na when it can't be told (engine off or no data). */
enum class MotionState { InMotion, Na }
