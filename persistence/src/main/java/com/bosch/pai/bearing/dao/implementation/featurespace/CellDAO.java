/*
 * Stores and queries Cell entities keyed by cellID, with new ids drawn from the sequence named
 * after the Cell class. Lookups by name, or by alias and type, sort by cellID descending and keep
 * one result, so among matches the cell with the highest id is returned.
 */
package com.bosch.pai.bearing.dao.implementation.featurespace;

import com.bosch.pai.bearing.dao.BaseDao;
import com.bosch.pai.bearing.dao.DbConnectionManager;
import com.bosch.pai.bearing.dao.util.DBSeqValueFinder;
import com.bosch.pai.bearing.entity.api.Entity;
import com.bosch.pai.bearing.entity.featurespace.Cell;

import java.util.List;

import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;

/**
 * Cells of the site tree. A cell has no site field: its alias "<cellName>_<siteName>" (the site
 * name alone for the site cell) tells the site. Where several cells share a name, the newest wins.
 */
public class CellDAO extends BaseDao<Cell> {

    public CellDAO(DBSeqValueFinder dbSeqValueFinder, DbConnectionManager dbConnectionManager) {
        super(dbSeqValueFinder, dbConnectionManager, Cell.class, "cellID");
    }

    public long create(Cell cell, Entity.Platform platform) {
        long id = nextId();
        // The id is set on the cell before saving so the stored document carries the value it is
        // later found by.
        cell.setCellID((int) id);
        return save(cell, id);
    }

    public Cell getEntityById(long cellId, Entity.Platform platform) {
        return findById(cellId);
    }

    public Cell getEntityByName(String cellName, Entity.Platform platform) {
        return newest(byField("cellName", cellName));
    }

    public Cell getEntityByNameAndType(String siteName, String cellName, String cellType, Entity.Platform platform) {
        // Example: site Plant with cell Hall gives Hall_Plant; a cell named Plant on site Plant is
        // the site cell and uses Plant alone.
        String alias = siteName.equals(cellName) ? siteName : cellName + "_" + siteName;
        return newest(Query.query(Criteria.where("cellNameAlias").is(alias).and("cellType").is(cellType)));
    }

    public int update(Cell cell, Entity.Platform platform) {
        // Returns 0 when the cell has no id or no stored cell has it; otherwise the id.
        return replace(cell, cell.getCellID());
    }

    public void deleteCellById(int cellId, Entity.Platform platform) {
        removeById(cellId);
    }

    private Cell newest(Query query) {
        // Highest cellID first with limit 1: ids grow with the sequence, so this is the latest
        // created match.
        List<Cell> cells = findAll(query.with(Sort.by(Sort.Direction.DESC, "cellID")).limit(1));
        return cells.isEmpty() ? null : cells.get(0);
    }
}
