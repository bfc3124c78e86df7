package org.fenvotra.shabbattimes.api.response;

/**
 * The common base of the API's response models.
 */
public class BaseResponseModel {
}
