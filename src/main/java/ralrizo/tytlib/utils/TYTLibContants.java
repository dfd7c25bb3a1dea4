package ralrizo.tytlib.utils;

/** Shared constants of the library's classes. */
public interface TYTLibContants {
}
