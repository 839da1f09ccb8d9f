package cdata.sql;

/**
 * Converts values between the engine's types independently of any culture or connection format:
 * the invariant converter a formula context hands out.
 */
public interface ICoreTypeConverter {
}
