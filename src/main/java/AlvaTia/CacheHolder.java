/*
 * Groups one state object and four caches so that resetAll can clear all five together.
 */
package AlvaTia;

class CacheHolder 
{
		public void resetAll() 
		{
			state.clear();
			tableCache.clear();
			columnCache.clear();
			typeCache.clear();
			indexCache.clear();
		}

		public JweHeader state = new JweHeader();
		public AadBuilder tableCache = new AadBuilder();
		public AadBuilder columnCache = new AadBuilder();
		public AadBuilder typeCache = new AadBuilder();
		public AadBuilder indexCache = new AadBuilder();
	}
