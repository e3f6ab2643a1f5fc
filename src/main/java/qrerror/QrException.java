/*
 * Abstract checked exception base that adds no members of its own.
 */
package qrerror;

public abstract class QrException extends Exception {}
