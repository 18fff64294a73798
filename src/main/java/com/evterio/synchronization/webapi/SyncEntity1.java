/*
 * Common base for synchronized records, holding a string id, a modified stamp kept as a string and
 * a deleted flag; Activity1, Ingredient1, Measurement1 and User1 extend it.
 */
package com.evterio.synchronization.webapi;

public class SyncEntity1 {

  protected String id;
  protected String modified;
  protected boolean deleted;

  public String getId() {
    return id;
  }

  public void setId(String value) {
    id = value;
  }

  public String getModified() {
    return modified;
  }

  public void setModified(String value) {
    modified = value;
  }

  public boolean isDeleted() {
    return deleted;
  }

  public void setDeleted(boolean value) {
    deleted = value;
  }

}
