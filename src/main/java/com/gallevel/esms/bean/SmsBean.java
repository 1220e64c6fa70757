/*
 * Empty class with no fields or methods.
 */
package com.gallevel.esms.bean;

public class SmsBean{

}
