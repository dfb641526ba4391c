/*
 * Holds one cape entry as Gson fills it from JSON; reading a field absent from that JSON throws.
 */
package de.alvevel.mcfunctionbridge.capes

class Cape {
    lateinit var uuid: String
    lateinit var url: String
}
