/*
 * Declares no fields or methods and does no work.
 */
package org.fenvotra.shabbattimes.api.model;

public final /* synthetic */ class Group$$ExternalSyntheticBackport0 {
}
