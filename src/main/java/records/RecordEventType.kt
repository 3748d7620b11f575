package records

/** Kind of an adapter history record (the same constants as app.record.RecordType). */
enum class RecordEventType { NA, PowerOn, StartEngine, StartDriving, Driving, Periodic, StopDriving, StopEngine, NewVin, NewTime }
