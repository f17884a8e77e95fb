/*
 * Groups string constants in an interface, where each field is implicitly public static final.
 * Code can refer to them as ApiKeys.NAME or get them unqualified by implementing ApiKeys.
 */
package com.zalbeno.prm.go.api;

public interface ApiKeys {


    String BODY                      = "body";
    String DATE_TIME_OPENED          = "dateTimeOpened";
    String DEPENDENT_LIST_OPTIONS    = "dependentListOptions";
    String FIELDS_INFO               = "fieldsInfo";
    String FLAG                      = "flag";
    String DELETE_PLS                = "deletepls";
    String ID                        = "id";
    String IDS                       = "ids";
    String IS_CLOSED                 = "isClosed";
    String IS_PRIVATE                = "isPrivate";
    String NAME                      = "name";
    String OBJECT_LABEL              = "objectLabel";
    String OBJECT_TYPE               = "objectType";
    String ORIGIN                    = "origin";
    String OWNER                     = "owner";
    String PARENT_ID                 = "parentId";
    String PRIORITY                  = "priority";
    String PROVIDER_LOCATIONS        = "providerLocations";
    String REASON                    = "reason";
    String REMINDER_DATE_TIME        = "reminderDateTime";
    String STATUS                    = "status";
    String SUBJECT                   = "subject";
    String TERRITORY_ID              = "territoryId";


    /**
     * The constant name and its value differ here, AMOUNT holding "expenseAmount". Code that needs
     * the value must use the constant rather than its name.
     */
    String AMOUNT                    = "expenseAmount";
    String COMMENTS                  = "comments";
    String DUE_DATE                  = "dueDate";
    String PRACTICE_ID               = "practiceId";
    String PRACTICE                  = "practice";
    String PROVIDER_ID               = "providerId";
    String PROVIDER_NAME             = "providerName";
    String PROVIDER_IDS              = "providerIds";
    String PROVIDER                  = "provider";
    String TYPE                      = "type";
    String DATA                      = "data";
    /**
     * Likewise COMMENTS_INTERNAL holds "internalComments", with the word order reversed from the
     * name.
     */
    String COMMENTS_INTERNAL         = "internalComments";
    String DESCRIPTION               = "description";
    String TITLE                     = "title";

    String TO_ADDRESSES              = "toAddresses";
    String CC_ADDRESSES              = "ccAddresses";
    String TERRITORY_INFO            = "territoryInfo";
    String IS_ESCALATED              = "isEscalated";
}
