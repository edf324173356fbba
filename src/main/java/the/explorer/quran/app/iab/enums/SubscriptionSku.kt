/*
 * Lists the monthly donation subscription products with their store sku strings.
 */
package the.explorer.quran.app.iab.enums

enum class SubscriptionSku(val sku: String) {
    MONTHLY_1_DONATION("one_dollar_monthly"),
    MONTHLY_5_DONATION("five_dollar_monthly"),
    MONTHLY_10_DONATION("ten_dollar_monthly"),
    MONTHLY_15_DONATION("fifteen_dollar_monthly");

    companion object {
        /**
         * Copies each entry's sku, in declaration order, into a new list.
         */
        fun getMutableListOfSkus(): List<String> {
            val list = mutableListOf<String>()
            values().forEach { list.add(it.sku) }
            return list
        }
    }
}
