/*
 * Models a career-path breakdown as six independent static nested section classes. Each section
 * pairs four summary Strings (ActualValue, Completed, PercentActual, PercentageWeight) with an
 * ArrayList of its own entry type. The outer class has no fields or methods of its own; it only
 * groups the sections, and each section is created and filled separately. Every entry type carries
 * an int Flag next to its text or number fields. Nothing here computes or checks the percentages,
 * so their meaning and format come from whatever fills the objects.
 */
package com.fenrevan.android.mename.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * CareerPath holds no field data, so serializing it writes no values. The nested classes are
 * static and Serializable in their own right, so they can be created and passed around without any
 * CareerPath instance.
 */
public class CareerPath implements Serializable {

    /**
     * The summary figures are Strings, not numbers, so a value such as "75.5" must be parsed by
     * the reader. No code ties PercentActual to the items or to PercentageWeight.
     */
    public static class AppraisalDetails implements Serializable {
        private String ActualValue, Completed, PercentActual, PercentageWeight;
        /**
         * Has no access modifier, so any class in this package can read or replace the list
         * directly without setItems. It stays null until assigned.
         */
        ArrayList<CareerPath.AppraisalDetails.Appraisal> items;

        public String getActualValue() {
            return ActualValue;
        }

        public String getCompleted() {
            return Completed;
        }

        /**
         * Returns the live list, so adding or removing entries through the result changes this
         * section.
         */
        public ArrayList<CareerPath.AppraisalDetails.Appraisal> getItems() {
            return items;
        }

        public String getPercentActual() {
            return PercentActual;
        }

        public String getPercentageWeight() {
            return PercentageWeight;
        }

        public void setActualValue(String actualValue) {
            ActualValue = actualValue;
        }

        public void setCompleted(String completed) {
            Completed = completed;
        }

        public void setItems(ArrayList<CareerPath.AppraisalDetails.Appraisal> items) {
            this.items = items;
        }

        public void setPercentActual(String percentActual) {
            PercentActual = percentActual;
        }

        public void setPercentageWeight(String percentageWeight) {
            PercentageWeight = percentageWeight;
        }

        /**
         * Percent is a String here, unlike the float Percent of Eduction and Skill, so code that
         * handles several entry types must convert each one its own way.
         */
        public static class Appraisal implements Serializable {
            /**
             * Defaults to 0 when never set; this class gives its values no meaning and does no
             * checks.
             */
            private int Flag;
            private String From, Percent, To;

            public int getFlag() {
                return Flag;
            }

            public String getFrom() {
                return From;
            }

            public String getPercent() {
                return Percent;
            }

            public String getTo() {
                return To;
            }

            public void setFlag(int flag) {
                Flag = flag;
            }

            public void setFrom(String from) {
                From = from;
            }

            public void setPercent(String percent) {
                Percent = percent;
            }

            public void setTo(String to) {
                To = to;
            }
        }

    }

    /**
     * Same shape as AppraisalDetails but holds Certifications entries. The summary Strings and the
     * items list are independent and filled separately.
     */
    public static class CertificationsDetails implements Serializable {
        private String ActualValue, Completed, PercentActual, PercentageWeight;
        /**
         * Package-private like the other items lists, and null until setItems or code in this
         * package assigns it.
         */
        ArrayList<CertificationsDetails.Certifications> items;

        public String getActualValue() {
            return ActualValue;
        }

        public String getCompleted() {
            return Completed;
        }

        /**
         * Returns the stored list, not a copy, so callers share it with this section.
         */
        public ArrayList<CertificationsDetails.Certifications> getItems() {
            return items;
        }

        public String getPercentActual() {
            return PercentActual;
        }

        public String getPercentageWeight() {
            return PercentageWeight;
        }

        public void setActualValue(String actualValue) {
            ActualValue = actualValue;
        }

        public void setCompleted(String completed) {
            Completed = completed;
        }

        public void setItems(ArrayList<CertificationsDetails.Certifications> items) {
            this.items = items;
        }

        public void setPercentActual(String percentActual) {
            PercentActual = percentActual;
        }

        public void setPercentageWeight(String percentageWeight) {
            PercentageWeight = percentageWeight;
        }

        /**
         * Pairs a description with a String Percent and an int Flag; an unset Percent reads as
         * null, while an unset Flag reads as 0.
         */
        public static class Certifications implements Serializable {
            private String CertificationsDesc, Percent;
            private int Flag;

            public String getCertificationsDesc() {
                return CertificationsDesc;
            }

            public int getFlag() {
                return Flag;
            }

            public String getPercent() {
                return Percent;
            }

            public void setCertificationsDesc(String certificationsDesc) {
                CertificationsDesc = certificationsDesc;
            }

            public void setFlag(int flag) {
                Flag = flag;
            }

            public void setPercent(String percent) {
                Percent = percent;
            }
        }
    }

    /**
     * Refers to its entry type by the short name Eduction, which resolves to the nested class
     * declared inside it. Its summary fields behave exactly as in the other sections.
     */
    public static class EducationDetails implements Serializable {
        private String ActualValue, Completed, PercentActual, PercentageWeight;
        /**
         * Package-private and null until assigned; setItems stores the caller's list by reference.
         */
        ArrayList<Eduction> items;

        public String getActualValue() {
            return ActualValue;
        }

        public String getCompleted() {
            return Completed;
        }

        public ArrayList<Eduction> getItems() {
            return items;
        }

        public String getPercentActual() {
            return PercentActual;
        }

        public String getPercentageWeight() {
            return PercentageWeight;
        }

        public void setActualValue(String actualValue) {
            ActualValue = actualValue;
        }

        public void setCompleted(String completed) {
            Completed = completed;
        }

        public void setItems(ArrayList<Eduction> items) {
            this.items = items;
        }

        public void setPercentActual(String percentActual) {
            PercentActual = percentActual;
        }

        public void setPercentageWeight(String percentageWeight) {
            PercentageWeight = percentageWeight;
        }

        /**
         * Holds degree and major as separate Strings; neither is derived from the other.
         */
        public static class Eduction implements Serializable {
            private String DegreeDesc, MajorDesc;
            private int Flag;
            /**
             * A float, so an unset value reads as 0.0f and cannot be told apart from a real zero,
             * whereas the String percents in other entries read as null.
             */
            private float Percent;

            public String getDegreeDesc() {
                return DegreeDesc;
            }

            public int getFlag() {
                return Flag;
            }

            public String getMajorDesc() {
                return MajorDesc;
            }

            public float getPercent() {
                return Percent;
            }

            public void setDegreeDesc(String degreeDesc) {
                DegreeDesc = degreeDesc;
            }

            public void setFlag(int flag) {
                Flag = flag;
            }

            public void setMajorDesc(String majorDesc) {
                MajorDesc = majorDesc;
            }

            public void setPercent(float percent) {
                Percent = percent;
            }
        }

    }

    /**
     * Same layout as the other sections, holding Experience entries whose bounds are periods
     * rather than percentages.
     */
    public static class ExperienceDetails implements Serializable {
        private String ActualValue, Completed, PercentActual, PercentageWeight;
        /**
         * Package-private, so code in this package can swap the list without setItems; null until
         * assigned.
         */
        ArrayList<CareerPath.ExperienceDetails.Experience> items;

        public String getActualValue() {
            return ActualValue;
        }

        public String getCompleted() {
            return Completed;
        }

        public ArrayList<CareerPath.ExperienceDetails.Experience> getItems() {
            return items;
        }

        public String getPercentActual() {
            return PercentActual;
        }

        public String getPercentageWeight() {
            return PercentageWeight;
        }

        public void setActualValue(String actualValue) {
            ActualValue = actualValue;
        }

        public void setCompleted(String completed) {
            Completed = completed;
        }

        public void setItems(ArrayList<CareerPath.ExperienceDetails.Experience> items) {
            this.items = items;
        }

        public void setPercentActual(String percentActual) {
            PercentActual = percentActual;
        }

        public void setPercentageWeight(String percentageWeight) {
            PercentageWeight = percentageWeight;
        }

        /**
         * Keeps MinPeriod and MaxPeriod as Strings with no ordering check, so a MinPeriod larger
         * than MaxPeriod is stored as given.
         */
        public static class Experience implements Serializable {
            private int Flag;
            private String MaxPeriod, MinPeriod;

            public int getFlag() {
                return Flag;
            }

            public String getMaxPeriod() {
                return MaxPeriod;
            }

            public String getMinPeriod() {
                return MinPeriod;
            }

            public void setFlag(int flag) {
                Flag = flag;
            }

            public void setMaxPeriod(String maxPeriod) {
                MaxPeriod = maxPeriod;
            }

            public void setMinPeriod(String minPeriod) {
                MinPeriod = minPeriod;
            }
        }
    }

    /**
     * Same layout as the other sections, with Service entries that each carry a year range.
     */
    public static class ServicePeriod implements Serializable {
        private String ActualValue, Completed, PercentActual, PercentageWeight;
        /**
         * Package-private and null until assigned; the getter returns this same list object.
         */
        ArrayList<CareerPath.ServicePeriod.Service> items;

        public String getActualValue() {
            return ActualValue;
        }

        public String getCompleted() {
            return Completed;
        }

        /**
         * Service here is the same nested type as CareerPath.ServicePeriod.Service in the
         * setter. Only the spelling differs.
         */
        public ArrayList<Service> getItems() {
            return items;
        }

        public String getPercentActual() {
            return PercentActual;
        }

        public String getPercentageWeight() {
            return PercentageWeight;
        }

        public void setActualValue(String actualValue) {
            ActualValue = actualValue;
        }

        public void setCompleted(String completed) {
            Completed = completed;
        }

        public void setItems(ArrayList<CareerPath.ServicePeriod.Service> items) {
            this.items = items;
        }

        public void setPercentActual(String percentActual) {
            PercentActual = percentActual;
        }

        public void setPercentageWeight(String percentageWeight) {
            PercentageWeight = percentageWeight;
        }

        /**
         * Year, From and To are separate Strings with no parsing or check between them, so From
         * can come after To and is kept as given.
         */
        public static class Service implements Serializable {
            private int Flag;
            private String From, To, Year;

            public int getFlag() {
                return Flag;
            }

            public String getFrom() {
                return From;
            }

            public String getTo() {
                return To;
            }

            public String getYear() {
                return Year;
            }

            public void setFlag(int flag) {
                Flag = flag;
            }

            public void setFrom(String from) {
                From = from;
            }

            public void setTo(String to) {
                To = to;
            }

            public void setYear(String year) {
                Year = year;
            }
        }

    }

    /**
     * Same layout as the other sections, holding Skill entries.
     */
    public static class SkillsDetails implements Serializable {
        private String ActualValue, Completed, PercentActual, PercentageWeight;
        /**
         * Package-private and null until assigned, like every items list in CareerPath.
         */
        ArrayList<Skill> items;

        public String getActualValue() {
            return ActualValue;
        }

        public String getCompleted() {
            return Completed;
        }

        public ArrayList<Skill> getItems() {
            return items;
        }

        public String getPercentActual() {
            return PercentActual;
        }

        public String getPercentageWeight() {
            return PercentageWeight;
        }

        public void setActualValue(String actualValue) {
            ActualValue = actualValue;
        }

        public void setCompleted(String completed) {
            Completed = completed;
        }

        public void setItems(ArrayList<Skill> items) {
            this.items = items;
        }

        public void setPercentActual(String percentActual) {
            PercentActual = percentActual;
        }

        public void setPercentageWeight(String percentageWeight) {
            PercentageWeight = percentageWeight;
        }

        /**
         * Percent is a float, as in Eduction, so it defaults to 0.0f when never set.
         */
        public static class Skill implements Serializable {
            private int Flag;
            private float Percent;
            private String SkillsDesc;

            public int getFlag() {
                return Flag;
            }

            public float getPercent() {
                return Percent;
            }

            public String getSkillsDesc() {
                return SkillsDesc;
            }

            public void setFlag(int flag) {
                Flag = flag;
            }

            public void setPercent(float percent) {
                Percent = percent;
            }

            public void setSkillsDesc(String skillsDesc) {
                SkillsDesc = skillsDesc;
            }
        }

    }

    /**
     * Same layout as the other sections, holding Training entries.
     */
    public static class TrainingDetails implements Serializable {
        private String ActualValue, Completed, PercentActual, PercentageWeight;
        /**
         * Package-private and null until assigned; setItems keeps the caller's list, not a copy.
         */
        ArrayList<Training> items;

        public String getActualValue() {
            return ActualValue;
        }

        public String getCompleted() {
            return Completed;
        }

        public ArrayList<Training> getItems() {
            return items;
        }

        public String getPercentActual() {
            return PercentActual;
        }

        public String getPercentageWeight() {
            return PercentageWeight;
        }

        public void setActualValue(String actualValue) {
            ActualValue = actualValue;
        }

        public void setCompleted(String completed) {
            Completed = completed;
        }

        public void setItems(ArrayList<Training> items) {
            this.items = items;
        }

        public void setPercentActual(String percentActual) {
            PercentActual = percentActual;
        }

        public void setPercentageWeight(String percentageWeight) {
            PercentageWeight = percentageWeight;
        }

        /**
         * Percent is a String here, so it reads as null when never set, unlike the float percents
         * of Skill and Eduction.
         */
        public static class Training implements Serializable {
            private int Flag;
            private String Percent, TrainingDesc;

            public int getFlag() {
                return Flag;
            }

            public String getPercent() {
                return Percent;
            }

            public String getTrainingDesc() {
                return TrainingDesc;
            }

            public void setFlag(int flag) {
                Flag = flag;
            }

            public void setPercent(String percent) {
                Percent = percent;
            }

            public void setTrainingDesc(String trainingDesc) {
                TrainingDesc = trainingDesc;
            }
        }
    }
}
