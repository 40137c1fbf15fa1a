/*
 * Declares an empty public class with no fields or methods.
 */
package crepes.and.geeks.sklapalica;

public class CreateGameButton {}
