/*
 * Mutable pair of a name and a phone number string, stored and returned exactly as given without
 * validation.
 */
package com.valbedor.bubble.callscreen.gs;

public class BlockListGS {
    private String Name;
    private String Number;

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getNumber() {
        return Number;
    }

    public void setNumber(String number) {
        Number = number;
    }
}
