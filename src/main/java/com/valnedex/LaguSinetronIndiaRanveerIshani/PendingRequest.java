package com.valnedex.LaguSinetronIndiaRanveerIshani;

/**
 * A request a screen holds until AudioService connects. Nothing makes one yet; the screens clear
 * theirs when the service connects.
 */
final class PendingRequest {
}
