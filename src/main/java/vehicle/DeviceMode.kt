package vehicle

/** Engine state as the adapters report it; Na when unknown. */
enum class DeviceMode { Na, PowerOn, PowerOff }
