package checkstatus

/** What the check button offers next: check in, check out, or not known yet. */
enum class CheckCode {
    CheckIn,
    CheckOut,
    Undefined,
}
