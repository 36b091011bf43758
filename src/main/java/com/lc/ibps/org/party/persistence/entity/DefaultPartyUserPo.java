/*
 * Concrete user type that BeanPropertyRowMapper fills from ibps_party_user rows; it adds no fields
 * to PartyUserPo.
 */
package com.lc.ibps.org.party.persistence.entity;

/**
 * 用户，由 DefaultPartyUserRepositoryImpl 读出
 */
public class DefaultPartyUserPo extends PartyUserPo {

	private static final long serialVersionUID = 1L;
}
