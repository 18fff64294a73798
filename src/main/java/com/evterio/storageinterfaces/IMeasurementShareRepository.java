/*
 * Declares the measurement share store, which offers only a full listing and the inherited add.
 */
package com.evterio.storageinterfaces;

import android.content.Context;

import com.evterio.ormmodels.MeasurementShareModel;

import java.util.List;

public interface IMeasurementShareRepository extends IRepository<MeasurementShareModel>  {
    public List<MeasurementShareModel> getAll(Context context);
}
