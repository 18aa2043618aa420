/*
 * Data access for stored log rows: read all, insert, update, delete chosen rows, or clear the
 * table.
 */
package com.nornezo.log_service_base.db.bean;

import java.util.List;

public interface LogEntityDao {

    List<LogEntity> queryRecordFromDB();

    void insert(LogEntity... entities);

    int update(LogEntity... entities);

    void deleteRecordFromDB(LogEntity... entities);

    void deleteAll();
}
