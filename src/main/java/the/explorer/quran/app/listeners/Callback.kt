/*
 * Generic single-method callback that receives one value of type T.
 */
package the.explorer.quran.app.listeners

interface Callback<T> {
  fun call(t: T)
}
