package io;

/** A KYC item type of the KycRepository contract. */
public class ItemFilter {
}
