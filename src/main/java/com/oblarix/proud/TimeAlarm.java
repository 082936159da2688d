package com.oblarix.proud;

/**
 AlarmClock 클래스.
 일정 간격마다 작업 시점을 알려준다.
 */
class TimeAlarm {
    private long timeToDo = 0;
    private long interval = 0;
    
    /**
     알람 간격을 설정한다.
     - lparam[in] alarmIntervalMS 알람 간격
     */
    public TimeAlarm(long alarmInterval) {
        timeToDo = 0;
        interval = alarmInterval;
    }
    
    /**
     현재 시간을 받아서, do 알람을 울릴 때인지 아닌지 말해줌.
     - lparam[in] currentTime 현재 시간
     - return true 면 작업 시행
     */
    public boolean isTimeToDo(long currentTime) {
        boolean result = false;
        // timeToDo 0 means not yet armed. The first call arms it at 30% of the interval and
        // returns false, e.g. interval 1000 at time 5000 fires at 5300, then 6300.
        if (timeToDo != 0) {
            if (currentTime >= timeToDo)
            {
                // Advances from the last deadline, not from currentTime. After a long gap it fires
                // on each call until it catches up.
                timeToDo += interval;
                result = true;
            }
        }
        else {
            timeToDo = (interval * 3 /10) + currentTime;
            //참고) 초기화를 대략 30%부터 하고 있습니다.
        }
        return result;
    }
    
    /**
     알람 간격을 변경한다.
     - lparam[in] 알람 간격
     */
    public void setInterval(long interval) {
        // The interval must be positive.
        if (interval <= 0) {
            Sysutil.throwInvalidArgumentException();
        }
        this.interval = interval;
    }
    
    /**
     알람 시간을 현재 시간 기준으로 부터 다시 초기화한다.
     - 이 함수를 강제로 호출하면, 알람이 나는 시간도 정해진 시간 보다 길어질 수 있다. 특별한 이유 없으면 호출하지 말 것.
     - lparam[in] currentTime 현재 시간.
     */
    public void reset(long currentTime)  {
        timeToDo = ((interval * 3) /10) + currentTime;
    }
};
