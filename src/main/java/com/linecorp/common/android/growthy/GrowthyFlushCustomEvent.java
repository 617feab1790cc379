/*
 * Empty event type with no fields; only its type carries meaning.
 */
package com.linecorp.common.android.growthy;

final class GrowthyFlushCustomEvent {
}
