/*
 * Makes RideResponseResult another name for the network package's ApiResponse type.
 */
package ch.sysavik.app.data.model

typealias RideResponseResult = ch.sysavik.app.network.ApiResponse
