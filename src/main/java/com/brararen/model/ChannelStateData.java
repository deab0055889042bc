/*
 * Declares no fields or methods, so an instance carries no state.
 */
package com.brararen.model;

public class ChannelStateData {

}
