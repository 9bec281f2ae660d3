/*
 * Mutable pair of two public strings, both null until assigned.
 */
package tallavik.banclk.bestcool.bean;

public class TextPair {

    public String first = null;

    public String second = null;
}
