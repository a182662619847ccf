// Stand-in for the Baidu location SDK (com.baidu.location, not served by Maven Central):
// the address parts of a location (BDLocation.getAddress()).
package com.baidu.location;

public class Address {

    public final String province;
    public final String city;
    public final String district;
    /** Street address, e.g. "红星路三段1号". */
    public final String address;

    Address(String province, String city, String district, String address) {
        this.province = province;
        this.city = city;
        this.district = district;
        this.address = address;
    }
}
