/*
 * Holds the in-app product identifiers passed to the billing service, with a private constructor
 * that throws so the class is never instantiated.
 */
package io.solbetor.elfmail.iap;

public final class SkuConstants {

  public static final String IO_SOLBETOR_ELFMAIL_UNLOCKALLELVES = "io.solbetor.elfmail.unlockallelves";
  public static final String IO_SOLBETOR_ELFMAIL_UNLOCKELFEIGHT = "io.solbetor.elfmail.unlockelfeight";
  public static final String IO_SOLBETOR_ELFMAIL_UNLOCKELFFIVE = "io.solbetor.elfmail.unlockelffive";
  public static final String IO_SOLBETOR_ELFMAIL_UNLOCKELFFOUR = "io.solbetor.elfmail.unlockelffour";
  public static final String IO_SOLBETOR_ELFMAIL_UNLOCKELFSIX = "io.solbetor.elfmail.unlockelfsix";
  public static final String IO_SOLBETOR_ELFMAIL_UNLOCKELFTHREE = "io.solbetor.elfmail.unlockelfthree";
  public static final String IO_SOLBETOR_ELFMAIL_UNLOCKELFTWO = "io.solbetor.elfmail.unlockelftwo";
  public static final String IO_SOLBETOR_ELFMAIL_SPEECH = "io.solbetor.elfmail.speech";
  // The product whose purchase keeps the reply active after the trial.
  public static final String IO_SOLBETOR_ELFMAIL_PRO = "io.solbetor.elfmail.pro";

  /**
   * Throwing here, rather than only hiding the constructor, also stops instantiation through
   * reflection.
   */
  private SkuConstants() {
    throw new AssertionError("Initializing utility class");
  }
}
