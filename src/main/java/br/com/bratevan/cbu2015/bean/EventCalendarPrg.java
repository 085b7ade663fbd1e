/*
 * Plain holder of two public strings, idEvent and tituloPrg, without behaviour.
 */
package br.com.bratevan.cbu2015.bean;

public class EventCalendarPrg {

	public String idEvent, tituloPrg;
}
