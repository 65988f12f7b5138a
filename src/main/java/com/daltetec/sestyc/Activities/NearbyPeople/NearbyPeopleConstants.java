/*
 * Empty final holder for nearby-people constants; it declares no members.
 */
package com.daltetec.sestyc.Activities.NearbyPeople;

public final class NearbyPeopleConstants {
}
