/*
 * Binds the Row, Query and Update type members to the comment row, query and update types.
 */
package com.quamevex.monitormongo.comment

import com.iteration3.smile.mongo.reader.CollectionTypes

trait CommentCollectionTypes extends CollectionTypes {
  type Row = CommentRow
  type Query = CommentQuery
  type Update = CommentUpdate
}
