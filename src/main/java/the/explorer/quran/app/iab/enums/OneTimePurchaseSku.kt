/*
 * Lists the one-time donation products, each with its store sku string and a consumable flag, and
 * looks up that flag by sku.
 */
package the.explorer.quran.app.iab.enums

import the.explorer.quran.app.exceptions.WTFException

enum class OneTimePurchaseSku(val sku: String, val isConsumable: Boolean) {
    DONATE_5("five_dollar", true),
    DONATE_10("ten_dollar", true),
    DONATE_15("fifteen_dollar", true),
    DONATE_20("twenty_dollar", true);

    companion object {
        fun getMutableListOfSkus(): List<String> {
            val list = mutableListOf<String>()
            values().forEach { list.add(it.sku) }
            return list
        }

        /**
         * Scans the entries in order and returns the flag of the first one whose sku matches; any
         * other sku throws WTFException.
         */
        fun getConsumableFromSku(sku: String): Boolean {
            for (oneTimeSku in values()) if (oneTimeSku.sku == sku) return oneTimeSku.isConsumable
            throw WTFException("How did you manage to screw up this simple function?")
        }
    }
}
