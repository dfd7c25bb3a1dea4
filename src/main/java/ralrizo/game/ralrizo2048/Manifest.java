package ralrizo.game.ralrizo2048;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  public static final class permission {
    /**
     * Built from the app package name, so it changes whenever the package does.
     */
    public static final String C2D_MESSAGE="ralrizo.game.ralrizo2048.permission.C2D_MESSAGE";
  }
}
