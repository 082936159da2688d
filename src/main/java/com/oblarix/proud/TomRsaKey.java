package com.oblarix.proud;

/**
 * Each field stays null until TomRsa.initKey creates it.
 */
class TomRsaKey
{
	/* public exponent */
	public TomMPInt e;
	/* private exponent */
	public TomMPInt d;

	/* modulus */
	public TomMPInt N;
	/* prime p such that N = pq         */
	public TomMPInt p;
	/* prime q such that N = pq         */
	public TomMPInt q;
	public TomMPInt qP;
	/* d mod (p - 1)                    */
	public TomMPInt dP;
	/* d mod (q - 1)                    */
	public TomMPInt dQ;
}
