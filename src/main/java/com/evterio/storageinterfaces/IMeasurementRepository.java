/*
 * Declares the measurement store: a listing, plus an update and a delete taking a syncRequired
 * flag, with add inherited; it offers no single-item lookup.
 */
package com.evterio.storageinterfaces;

import android.content.Context;

import com.evterio.ormmodels.MeasureModel;

import java.util.List;

public interface IMeasurementRepository extends IRepository<MeasureModel>  {

    public List<MeasureModel> getAll(Context context);
    public void update(Context context, MeasureModel measurement, boolean syncRequired);
    public void delete(Context context, MeasureModel measurement, boolean syncRequired);
}
