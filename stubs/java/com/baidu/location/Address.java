/*
 * Stand-in for the Baidu location SDK's Address (the Baidu location SDK can't be had here).
 * The address parts of a BDLocation; fields are null when no address was asked for or known.
 */
package com.baidu.location;

public class Address {

    public final String address;
    public final String city;

    Address(String address, String city) {
        this.address = address;
        this.city = city;
    }
}
