/*
 * Serializable set of twelve organisational defaults, each stored as a BankJSONItem and exposed
 * through a plain getter and setter pair. No field is initialised, so each getter returns null
 * until its setter has run. Java serialization of an instance also needs every BankJSONItem it
 * holds to be serializable.
 */
package com.fenrevan.android.mename.bean;

import java.io.Serializable;

public class DefaultValuesChangeLocation implements Serializable {
    private BankJSONItem Division ,Site,Position,Team,Degree,Department,Unit,Office,Section,SubDivision,SubSection,SubUnit;

    public BankJSONItem getDivision() {
        return Division;
    }

    public BankJSONItem getSite() {
        return Site;
    }

    /**
     * Returns the Position field. getClass2 and setClass are the only accessors for Position, so
     * code looking for a position getter must use this one.
     */
    public BankJSONItem getClass2() {
        return Position;
    }

    public BankJSONItem getTeam() {
        return Team;
    }

    public BankJSONItem getDegree() {
        return Degree;
    }

    public BankJSONItem getDepartment() {
        return Department;
    }

    public BankJSONItem getUnit() {
        return Unit;
    }

    public BankJSONItem getOffice() {
        return Office;
    }

    public BankJSONItem getSection() {
        return Section;
    }

    public BankJSONItem getSubDivision() {
        return SubDivision;
    }

    public BankJSONItem getSubSection() {
        return SubSection;
    }

    public BankJSONItem getSubUnit() {
        return SubUnit;
    }

    public void setDivision(BankJSONItem division) {
        Division = division;
    }

    public void setSite(BankJSONItem site) {
        Site = site;
    }

    /**
     * Writes the Position field that getClass2 reads. The matching getter cannot be named
     * getClass, because Object.getClass() is final and cannot be overridden.
     */
    public void setClass(BankJSONItem classModel) {
        Position = classModel;
    }

    public void setTeam(BankJSONItem team) {
        Team = team;
    }

    public void setDegree(BankJSONItem degree) {
        Degree = degree;
    }

    public void setDepartment(BankJSONItem department) {
        Department = department;
    }

    public void setUnit(BankJSONItem unit) {
        Unit = unit;
    }

    public void setOffice(BankJSONItem office) {
        Office = office;
    }

    public void setSection(BankJSONItem section) {
        Section = section;
    }

    public void setSubDivision(BankJSONItem subDivision) {
        SubDivision = subDivision;
    }

    public void setSubSection(BankJSONItem subSection) {
        SubSection = subSection;
    }

    public void setSubUnit(BankJSONItem subUnit) {
        SubUnit = subUnit;
    }
}
