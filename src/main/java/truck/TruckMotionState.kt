package truck

/** Whether the truck moves, as the driving screen shows it; NA when not known. */
enum class TruckMotionState { NA, IN_MOTION }
