/*
 * Empty class with no members or behaviour.
 */
package com.brararen.activity;

public class DataBindingTriggerClass {

}
