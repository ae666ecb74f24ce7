package errors

/** A payment that failed or was refused: the store's or the SDK's message. */
class PayException(message: String?) : Exception(message)
