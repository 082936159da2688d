package com.oblarix.proud;

import java.util.ArrayList;

//HostID의 리스트용 변수
public class HostIDArray extends ArrayList<Integer>
{
}
