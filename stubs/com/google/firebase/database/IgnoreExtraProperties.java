// Stand-in for the Firebase Realtime Database: stored keys that a model class
// lacks are ignored when it is read.
package com.google.firebase.database;

import com.fasterxml.jackson.annotation.JacksonAnnotationsInside;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Works through Jackson, not Firebase's own mapper.
 */
@Retention(RetentionPolicy.RUNTIME)
@JacksonAnnotationsInside
@JsonIgnoreProperties(ignoreUnknown = true)
public @interface IgnoreExtraProperties {
}
