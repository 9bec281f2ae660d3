/*
 * Declares an empty class with no fields or methods.
 */
package tallavik.banclk.bestcool.bean;

public class Placeholder {

}
