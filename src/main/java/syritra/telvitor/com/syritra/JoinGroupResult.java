/*
 * Value object that JoinResultForwarder builds from one join result, so a single Callback argument
 * carries the activity, the joined group and any ModelException.
 */
package syritra.telvitor.com.syritra;

import com.telvitor.groupmodel.Group;
import com.telvitor.groupmodel.ModelException;

/**
 * Holds the activity, the group and the error of a join together; the error is null on success.
 */
class JoinGroupResult {
  final ModelException error;
  final JoinGroupActivity activity;
  final Group group;

  JoinGroupResult(JoinGroupActivity activity, Group group, ModelException error) {
    this.activity = activity;
    this.group = group;
    this.error = error;
  }
}
