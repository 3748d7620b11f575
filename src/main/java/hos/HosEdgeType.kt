package hos

/**
 * Kind of a HosEdgeEvent. Stored by ordinal (Converters), so new constants go at the end. No
 * caller names a constant yet.
 */
enum class HosEdgeType
