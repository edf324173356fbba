/*
 * An Exception subclass that only passes its message to the base constructor.
 */
package the.explorer.quran.app.exceptions

class NotHandledException(errorMessage: String) : Exception(errorMessage)
