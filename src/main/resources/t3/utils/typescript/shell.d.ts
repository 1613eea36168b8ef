/** A cursor over the documents that a query found. */
interface Cursor {
    /** Returns at most n documents. */
    limit(n: number): Cursor;
    /** Skips the first n documents. */
    skip(n: number): Cursor;
    /** Orders the documents, e.g. { _id: -1 }. */
    sort(spec: object): Cursor;
    /** Returns only the fields of the projection. */
    projection(spec: object): Cursor;
    /** Uses the named index or index key pattern. */
    hint(index: string | object): Cursor;
    /** Sets how many documents a batch holds. */
    batchSize(n: number): Cursor;
    /** Stops the query on the server after ms milliseconds. */
    maxTimeMS(ms: number): Cursor;
    /** Counts the documents of the query. */
    count(): number;
    /** Tells whether another document follows. */
    hasNext(): boolean;
    /** Returns the next document. */
    next(): any;
    /** Calls fn for every document. */
    forEach(fn: (doc: any) => void): void;
    /** Returns the results of fn for every document. */
    map(fn: (doc: any) => any): any[];
    /** Returns all documents as an array. */
    toArray(): any[];
    /** Formats the documents for reading. */
    pretty(): Cursor;
}

/** A collection of a database. */
interface Collection {
    /** Finds the documents that match the filter. */
    find(filter?: object, projection?: object): Cursor;
    /** Finds the first document that matches the filter. */
    findOne(filter?: object, projection?: object): any;
    /** Inserts one document. */
    insertOne(doc: object, options?: object): any;
    /** Inserts several documents. */
    insertMany(docs: object[], options?: object): any;
    /** Updates the first document that matches the filter. */
    updateOne(filter: object, update: object, options?: object): any;
    /** Updates every document that matches the filter. */
    updateMany(filter: object, update: object, options?: object): any;
    /** Replaces the first document that matches the filter. */
    replaceOne(filter: object, replacement: object, options?: object): any;
    /** Deletes the first document that matches the filter. */
    deleteOne(filter: object, options?: object): any;
    /** Deletes every document that matches the filter. */
    deleteMany(filter: object, options?: object): any;
    /** Runs an aggregation pipeline. */
    aggregate(pipeline: object[], options?: object): Cursor;
    /** Counts the documents that match the filter. */
    countDocuments(filter?: object, options?: object): number;
    /** Lists the distinct values of a field. */
    distinct(field: string, filter?: object): any[];
    /** Creates an index on the key pattern. */
    createIndex(keys: object, options?: object): string;
    /** Lists the indexes. */
    getIndexes(): any[];
    /** Drops the collection. */
    drop(): boolean;
}

/** A database; its collections are its properties. */
interface Db {
    [collection: string]: Collection;
    /** Returns the named collection. */
    getCollection(name: string): Collection;
    /** Lists the names of the collections. */
    getCollectionNames(): string[];
    /** Returns another database of the same connection. */
    getSiblingDB(name: string): Db;
    /** Returns the name of the database. */
    getName(): string;
    /** Runs a database command. */
    runCommand(command: object): any;
    /** Returns the statistics of the database. */
    stats(): any;
}

/** The current database. */
declare var db: Db;
/** Prints a value as JSON. */
declare function printjson(value: any): void;
