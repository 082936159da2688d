package com.oblarix.proud;

// 노드가 직접 이전/다음 노드와 소속 리스트를 가지는 연결 리스트
public class ListNode<T extends ListNode<T>>
{
    protected T prev;

    protected T next;

    protected ListOwner listOwner;

	public ListOwner createOwner() { return new ListOwner(); }

	public ListOwner getOwner() { return listOwner; }

	public T getNext() { return next; }

	public T getPrev() { return prev; }
	
	public ListNode()
	{
		prev = null;
		next = null;
		listOwner = null;
	}


	/**
	 * Inner class, so each owner is tied to the node instance that created it.
	 */
	public class ListOwner
	{
		private static final String ConsistencyProblemText =
				"ListNode reports a consistency problem!";


		private T first;
		private T last;

		private int count;




		public ListOwner()
		{
			this.first = null;
			this.last = null;
			this.count = 0;
		}



		public void pushBack(T node)
		{
			// With assertions off, a node already in this list moves to the back. A node from
			// another list makes erase throw.
			if (node.listOwner != null)
			{
				// 다른 리스트에서 속해있던 노드를 넣으려 했음. 오류.
				assert(false);
				erase(node);
			}

			// 자신의 노드 소유권을 넘겨준다.
			if (last == null)
			{
				// 첫 삽입인 경우
				assert(first == null);
				last = node;
				first = node;
			}
			else
			{
				// 두번째 이후의 삽입인 경우
				last.next = node;
				node.prev = last;
				last = node;
			}
			node.listOwner = this;
			count++;
		}


		/**
		 * Unlinks in constant time. Throws if the node is not in this list or its links disagree
		 * with first or last.
		 */
		public void erase(T Node)
		{
			if (Node.listOwner != this)
			{

				// 아무 리스트에서도 등록 안된 노드를 빼려고 시도하거나 다른 리스트에서 빼려 시도하는 경우는 시스템이 잘못된 동작을 하고 있음을 뜻한다.
				throw new RuntimeException(ConsistencyProblemText);
			}

			T n = Node.next;
			T p = Node.prev;

			if (n != null)
				n.prev = p;
			if (p != null)
				p.next = n;

			if (n == null)
			{
				// erase 중의 last일 경우
				if (last != Node)
				{
					// 리스트의 일관성이 깨졌음.
					throw new RuntimeException(ConsistencyProblemText);
				}
				last = p;
			}
			if (p == null)
			{
				// erase 중의 first일 경우
				if (first != Node)
				{
					// 리스트의 일관성이 깨졌음.
					throw new RuntimeException(ConsistencyProblemText);
				}
				first = n;
			}
			Node.prev = null;
			Node.next = null;
			count--;

			Node.listOwner = null;
		}

		public T getFirst()
		{
			return first;
		}

		public T getLast()
		{
			return last;
		}

		public boolean isEmpty()
		{
			// Emptiness is judged from first, not from count.
			return first == null;
		}

		public int getCount()
		{
			return count;
		}

		public void UnlinkAll()
		{
			// 각 노드의 연결과 소유 정보가 모두 지워지도록 하나씩 erase한다.
			while (!isEmpty())
				erase(first);
		}
	}

}
