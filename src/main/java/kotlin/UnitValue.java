/*
 * Singleton whose only text form is the fixed string kotlin.Unit.
 */
package kotlin;

public final class UnitValue {
  public static final UnitValue INSTANCE = new UnitValue();

  @Override
  public String toString() {
    return "kotlin.Unit";
  }
}
