/*
 * Contract for objects that can serialize themselves into an org.json JSONObject.
 */
package the.explorer.quran.app.interfaces

import org.json.JSONObject

interface Jsonable {
    fun toJSON(): JSONObject
}
