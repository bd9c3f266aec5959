package most.util;

/**
 * Something that holds text for an InputVerifier; the code names only the type.
 */
public interface TextProvider {
}
