package com.oblarix.proud;

/**
 RMI를 다루기 위한 인터페이스 클래스.
 RmiProxy, RmiStub 클래스와 연동되어 처리된다.
  * @see RmiStub RmiProxy
 */
public interface IRmiHost
{
	void attachStub(RmiStub stub);

	void detachStub(RmiStub stub);
	
	void attachProxy(RmiProxy proxy);
	
	void detachProxy(RmiProxy proxy);

	void postCheckReadMessage(Message message, String callerName);

	/**
	 * One payload goes to every host listed in remotes with the same sendOpt.
	 */
	boolean send(SendFragRefs data, SendOpt sendOpt, int[] remotes);
	
	int getLocalHostID();
	
	int[] convertGroupToIndividualsAndUnion(int[] remotes);
	
	void showNotImplementedRmiWarning(String rmiName);
}
