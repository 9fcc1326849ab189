/*
 * Holds only countinueDays, the same counter RenroDex carries, as a public int with accessors.
 */
package cn.renrodex.api.renrodex.model;

public class RenroDexSign {

    public int countinueDays;

    public int getCountinueDays() {
        return countinueDays;
    }

    public void setCountinueDays(int countinueDays) {
        this.countinueDays = countinueDays;
    }
}
