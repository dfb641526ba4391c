/*
 * Payload of the "info" event sent to each Socket.IO client on connect.
 */
package de.alvevel.mcfunctionbridge.packets

data class ClientInfo(val mcVersion: String, val username: String)
