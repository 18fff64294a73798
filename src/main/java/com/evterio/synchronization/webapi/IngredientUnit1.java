/*
 * Units an ingredient quantity can be given in, each bound to a fixed string that value() returns
 * and fromValue maps back.
 */
package com.evterio.synchronization.webapi;

public enum IngredientUnit1 {
  GRAMS("Grams"),
  PIECE("Piece"),
  SPOON("Spoon"),
  MILLILITERS("Milliliters"),
  GLASS("Glass"),
  CAN("Can"),
  CUP("Cup");
  private final String value;

  private IngredientUnit1(String v) {
    value = v;
  }

  public String value() {
    return value;
  }

  /**
   * Case-sensitive lookup: "Grams" gives GRAMS, while "grams" or null throws
   * IllegalArgumentException with the input as its message.
   */
  public static IngredientUnit1 fromValue(String v) {
    for (IngredientUnit1 c : IngredientUnit1.values()) {
      if (c.value.equals(v)) {
        return c;
      }
    }
    throw new IllegalArgumentException(v);
  }

}
